-- fileDownload and fileDelete give whether they did their work
local base = ...
local fs = LwaFile()
return fs.fileDownload(base .. "/a.txt", "got"), fs.fileDownload(base .. "/none.txt", "none"),
	fs.fileDelete("got"), fs.fileDelete("got")
