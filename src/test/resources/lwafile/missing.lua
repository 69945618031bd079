-- fileGetStream of a name that is not stored gives nil, and the script goes on
local fs = LwaFile()
return fs.fileGetStream("none", 0) == nil
