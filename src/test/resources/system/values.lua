-- the value built-ins, read twice around a gc
local t0, m0 = System.time, System.msec
System.gc()
local types = System.supportedTypes
return System.date, System.stime, t0, System.time, m0, System.totalMemory, System.freeMemory, #types, types[1]
