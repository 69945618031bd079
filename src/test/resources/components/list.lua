-- SimpleLists from _ lists: the default row renderer with and without a row format, a script renderer, a focus renderer, selection events
local form = Form("title", "Lists")
local plain = SimpleList("data", _("apple", "pear", "plum"),
	"rowFormat", function(group, cells, row) cells[1].text = "* " .. row[1] end)
plain.onSelect = function(l, i) listSelected = i end
plain.onClick = function(l, i) listClicked = i end
local custom = SimpleList("data", _("x", "y"))
local cell = Button("")
custom.renderer = { getListCellRendererComponent = function(self, list, value, index, focused)
	cell.text = "#" .. index .. " " .. value[1]
	return cell
end }
local std = SimpleList("data", _("one", "two"))
local mark = Button("")
std.focus = mark
form:add(plain, custom, std)
Display.instance.current = form
plain:requestFocus()
return plain, custom, cell, std, mark
