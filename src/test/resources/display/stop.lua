-- The start chunk of a run the README's way: a task every 40 ms cancels itself (mode 0) on its
-- third run; at 500 ms its count is printed through the SMS stand-in and the MIDlet exits.
local inst = Display.instance
local ticks = 0
inst.timer = { key = "t", period = 40, task = function()
	ticks = ticks + 1
	if ticks == 3 then
		inst.timer = { key = "t", mode = 0 }
	end
end }
inst.timer = { key = "end", delay = 500, period = 500, task = function()
	System.sms("0", "ticks " .. ticks, function() System.exit() end)
end }
