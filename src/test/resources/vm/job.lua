-- closures with upvalues, loops, tables, _ lists, string and math functions, a built-in call
local function counter(start)
	local n = start
	return function(step) n = n + step return n end
end
local c = counter(10)
c(1)
local counted = c(5)

local sum = 0
for i = 1, 10 do sum = sum + i end
local k = 0
while k < 7 do k = k + 3 end

local t = { name = "lwa", size = 3 }
t.size = t.size + 1
local list = _(4, 5, 6)
local total = 0
for i = 1, #list do total = total + list[i] end

System.use("simpleString")
System.use("math")
local text = string.upper(string.sub("hello", 2, 4)) .. string.reverse("ab")
local m = math.max(3, 9, 4) + math.abs(-2)
return counted, sum, k, t.size, total, text, m
