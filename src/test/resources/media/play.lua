-- a MediaComponent on a form, playing a WAV served on loopback; onProgress counts its calls
local url = ...
local form = Form("title", "Media")
local m = MediaComponent("url", url)
form:add(m)
m.onProgress = function(time, duration)
	progressCalls = (progressCalls or 0) + 1
	lastTime, lastDuration = time, duration
end
local before = m.pause
m.start = true
m.start = true
media = m
return m.duration, m.start, before, m.pause
