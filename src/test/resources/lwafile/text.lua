-- a Vietnamese text put into LwaFile is read back unchanged
local fs = LwaFile()
fs.filePutContent("vi", "Tiếng Việt")
return fs.fileGetContent("vi")
