-- rules with no player: pause is nil and ignored, stop before start does nothing, duration set
local m = MediaComponent()
m.pause = true
m.start = false
local d0 = m.duration
m.duration = 2500
local d1 = m.duration
m.duration = "x"
return m.pause, m.start, d0, d1, m.duration
