-- an index list (StdRenderer) whose rows show thumbnails asked from stubs/AmpServer.java (port given)
local port, nothumb = ...
local form = Form("title", "Thumbs")
-- the focused row has an empty title, so no ticker repaints it: only the thumbnail answer does
local list = SimpleList("data", _({ name = "", pic = "t.png" }, { name = "B", pic = "t.png" }))
list.renderer = StdRenderer("indexes", { title = "name", thumb = "pic", gpath = "socket://127.0.0.1:" .. port,
	pathKey = "file", msg = { delay = 300 }, nothumb = nothumb })
form:add(list)
Display.instance.current = form
list:requestFocus()
return list
