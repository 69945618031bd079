-- an index list (StdRenderer) whose rows show thumbnails asked from stubs/AmpServer.java (port given)
local port, nothumb = ...
local form = Form("title", "Thumbs")
-- the first row's title is too long for the row; the focused titles (_title) are empty, so no
-- ticker repaints the focused row: only the thumbnail answer does
local list = SimpleList("data", _({ name = "A first title far too long to fit in one row of the list", pic = "t.png" },
	{ name = "B", pic = "t.png" }))
list.renderer = StdRenderer("indexes", { title = "name", _title = "focused", thumb = "pic",
	gpath = "socket://127.0.0.1:" .. port, pathKey = "file", msg = { delay = 300 }, nothumb = nothumb })
form:add(list)
Display.instance.current = form
list:requestFocus()
return list
