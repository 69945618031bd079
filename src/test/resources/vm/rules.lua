-- varargs and multiple results
local function three() return 1, 2, 3 end
local function count(...) local a = {...} return #a end
-- integer arithmetic: division truncates, modulo takes the divisor's sign
local arith = { 7 / 2, -7 / 2, -7 % 3, 7 % -3, 2 ^ 10 }
-- closures made in a loop see their own variable; a closed upvalue keeps its last value
local fs = {}
for i = 1, 3 do fs[i] = function() return i * 10 end end
local later
do
	local x = 1
	later = function() x = x + 1 return x end
	x = 5
end
-- a constructor of more than 50 items
local many = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,
	31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55}
return count(three()), count(three(), 9), arith[1], arith[2], arith[3], arith[4], arith[5],
	fs[1]() + fs[3](), later(), later(), #many, many[55], "n" .. 1 .. 2
