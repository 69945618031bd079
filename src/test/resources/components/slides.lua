-- a form with a red row half the screen high shown, and one with such a green row to slide in
local direction = ...
local function form(title, colour)
	local f = Form("title", title)
	local row = Button(title)
	row.style.setValue("bgColor", colour)
	row.focusable = false
	row.prefh = Display.instance.height / 2
	f:add(row)
	return f, row
end
local old, red = form("Old", 0xff0000)
local new, green = form("New", 0x00ff00)
Display.instance.current = old
new.transitionIn = CommonTransitions.createSlide(direction, true, 60000)
return red, green, new
