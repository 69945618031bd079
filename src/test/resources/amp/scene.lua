-- The scene a serverToClient command carries: it reports that it runs.
local f = LwaFile()
f.postData = { job = "scene", value = "replaced" }
f.socketGet("socket://127.0.0.1:17070", nil)
