-- Telex: "vieejt" in a text area whose bitmap font holds "việt" (and W, the sizing letter)
local png = ...
local form = Form("title", "Telex")
local area = TextArea("text", "vieejt")
area.style.setValue("font", Font("telex", Image(png), {0, 4, 8, 12, 16}, {4, 4, 4, 4, 4}, "ệvitW"))
area.style.setValue("fgColor", 0x0000ff)
area.focusable = false
Display.instance.telex = true
form:add(area)
Display.instance.current = form
return area
