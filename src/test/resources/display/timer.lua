-- A task every 40 ms that cancels itself (mode 0) on its third run. A task with period 0 is not
-- scheduled, and a second task under a key replaces the first.
local inst = Display.instance
ticks = 0
inst.timer = { key = "once", task = function() never = true end, period = 0 }
inst.timer = { key = "t", delay = 200, period = 40, task = function() never = true end }
inst.timer = { key = "t", delay = 0, period = 40, task = function()
	ticks = ticks + 1
	if ticks == 3 then
		inst.timer = { key = "t", mode = 0 }
		stopped = ticks
	end
end }
