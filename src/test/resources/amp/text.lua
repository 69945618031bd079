-- a Vietnamese text sent in an ask to stubs/AmpServer.java (port as the chunk's argument) comes
-- back unchanged in the answer, which holds the ask's fields
local f = LwaFile()
f.postData = { v = "Tiếng Việt" }
f.socketGet("socket://127.0.0.1:" .. ..., function(d) ampText = d end)
