-- LwaFile jobs against the stand-in HTTP server at the given base URL
local base = ...
local fs = LwaFile()
fs.format()

fs.filePutContent("a/x.txt", "hello")
local put = fs.fileGetContent("a/x.txt")
local stream = fs.fileGetStream("a/x.txt", 0)
fs.close()

fs.fileDownload(base .. "/a.txt", "dl1")
fs.fileDownload(base .. "/a.txt", "dl2", 100)
local now = System.time
local life1 = fs.fileGetTime("dl1") - now
local life2 = fs.fileGetTime("dl2") - now
local there = fs.exists("dl1")
local downloaded = fs.fileGetContent("dl1")
fs.fileDelete("dl2")
local gone = not fs.exists("dl2")

local hash = fs.fileHashName(base .. "/a.txt")
fs.postData = { x = "1 2", y = "z" }
local postHash = fs.fileHashName()
local echoed = fs.fileGetContent(base .. "/echo")
local redirected = fs.fileGetContent(base .. "/old.txt")
local resource = fs.fileGetContent("res:///lwafile/res.txt")

local served = fs.loadImage(base .. "/i.png")
fs.fileDownload(base .. "/i.png", "img/i.png")
local stored = fs.loadImage("img/i.png")
local viaFunction = loadImage(fs.fileGetStream("img/i.png", 0))
local viaImage = Image(stored)

fs.putp("prefs", { name = "lwa", n = 3 })
local prefs = fs.getp("prefs")
local missing = fs.getp("nope", "default")
local listed = fs.list("a")

fs.format()
local formatted = not fs.exists("dl1") and not fs.exists("a/x.txt")

return put, stream ~= nil, life1, life2, there, downloaded, gone, hash, postHash, echoed,
	redirected, resource, served, stored, viaFunction, viaImage, prefs.name, prefs.n, missing, listed[1],
	formatted
