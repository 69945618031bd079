-- pause (value true) or resume (false); gives pause, time and the calls so far
local paused = ...
media.pause = paused
return media.pause, media.time, progressCalls
