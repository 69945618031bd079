-- a button restyled from a thread of its own while the event thread is busy: padding, then a colour
local form = Form("title", "Restyle")
local button = Button("Pad")
form:add(button)
Display.instance.current = form
local before = button.fixWidth
System.thread(function()
	button.style.setValue("padding", "20 20 20 20")
	button.style.setValue("fgColor", 0xff0000)
	restyled = true
end, false)
System.sleep(300)
return button, before
