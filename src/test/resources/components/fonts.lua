-- fonts: phone fonts of two sizes, and a bitmap font registered from the PNG given and found by name
local png = ...
local form = Form("title", "Fonts")
local small, large = Font(0, 0, 8), Font(0, 0, 16)
local a, b, c = Button("Small"), Button("Large"), Button("ab")
a.style.setValue("font", small)
b.style.setValue("font", large)
Font("cells", Image(png), {0, 4}, {4, 4}, "ab")
c.style.setValue("font", Font("cells"))
c.style.setValue("fgColor", 0x0000ff)
a.focusable, b.focusable, c.focusable = false, false, false
form:add(a, b, c)
Display.instance.current = form
return a, b, c, small.height, large.height
