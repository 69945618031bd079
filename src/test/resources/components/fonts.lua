-- fonts: phone fonts of two sizes, and a bitmap font registered from the PNG given and found by name
local png = ...
local form = Form("title", "Fonts")
local small, large = Font(0, 0, 8), Font(0, 0, 16)
local smallLabel, largeLabel, cellsLabel = Button("Small"), Button("Large"), Button("ab")
smallLabel.style.setValue("font", small)
largeLabel.style.setValue("font", large)
Font("cells", Image(png), {0, 4}, {4, 4}, "ab")
cellsLabel.style.setValue("font", Font("cells"))
cellsLabel.style.setValue("fgColor", 0x0000ff)
smallLabel.focusable, largeLabel.focusable, cellsLabel.focusable = false, false, false
form:add(smallLabel, largeLabel, cellsLabel)
Display.instance.current = form
return smallLabel, largeLabel, cellsLabel, small.height, large.height
