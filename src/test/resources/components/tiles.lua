-- a tiles border (green edges and centre, red corners) on the first row of a long form
local edge, corner = ...
local form = Form("title", "Tiles")
local tiled = Button("Tiles")
tiled.style.setValue("border", Theme("tiles", Image(edge), Image(corner), Image(edge)))
tiled.prefh, tiled.focusable = 60, false
form:add(tiled)
for i = 1, 12 do
	form:add(Button("Row " .. i))
end
Display.instance.current = form
return tiled, form
