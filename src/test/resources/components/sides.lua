-- an inset border in four colours, and a button with margin and padding on its left side only
local form = Form("title", "Sides")
local inset, padded = Button("Inset"), Button("Pad")
inset.style.setValue("border", Theme("inset", 0xff0000, 0x00ff00, 0x0000ff, 0xffff00))
padded.style.setValue("margin", "0 0 0 40")
padded.style.setValue("padding", "0 0 0 30")
inset.focusable, padded.focusable = false, false
form:add(inset, padded)
Display.instance.current = form
return inset, padded
