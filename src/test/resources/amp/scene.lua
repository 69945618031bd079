-- The scene a serverToClient command carries: it reports that it runs.
local f = LwaFile()
f.postData = { job = "scene", value = "replaced" }
f.socketGet(ampUrl, nil)
