-- menu groups: keyed columns, a numbered first column, the focused row's ticker, a multi-line column, fixed widths, icons
local icon = ...
local form = Form("title", "Menu")
local list = SimpleList("data", _({ name = "A name far too long to fit in one row of the list", n = 10 },
	{ name = "b", n = 20, info = "two lines" }), "columns", _("name", "n", { "info", "m", 30 }), "isNumber", true)
local fixed = SimpleList("data", _({ "left", "right", pic = "g" }), "widths", _(50, 30),
	"icons", _("pic"), "iconList", { g = icon })
form:add(list, fixed)
Display.instance.current = form
list:requestFocus()
return list, fixed
