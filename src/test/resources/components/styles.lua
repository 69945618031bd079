-- styles on screen: a line border, a background image (from the PNG bytes given) and a gradient
local png = ...
local form = Form("title", "Styles")
local lined, pictured, shaded = Button("Line"), Button("Image"), Button("Gradient")
lined.style.setValue("border", Theme("line", 0xff0000, 0xff0000))
pictured.style.setValue("bgImage", Image(png))
shaded.style.setValue("bgType", 6)
lined.focusable, pictured.focusable, shaded.focusable = false, false, false
form:add(lined, pictured, shaded)
Display.instance.current = form
return lined, pictured, shaded
