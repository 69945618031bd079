-- menu groups: keyed columns, a numbered first column, the focused row's ticker, fixed column widths
local form = Form("title", "Menu")
local list = SimpleList("data", _({ name = "A name far too long to fit in one row of the list", n = 10 },
	{ name = "b", n = 20 }), "columns", _("name", "n"), "isNumber", true)
local fixed = SimpleList("data", _({ "left", "right" }), "widths", _(50, 30))
form:add(list, fixed)
Display.instance.current = form
list:requestFocus()
return list, fixed
