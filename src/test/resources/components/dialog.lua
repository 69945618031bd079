-- a form with a red row, and a dialog shown over it whose command closes it
local form = Form("title", "Under")
local red = Button("Red")
red.style.setValue("bgColor", 0xff0000)
red.focusable = false
form:add(red)
Display.instance.current = form
local dialog = Form("title", "Dialog")
dialog:add(TextArea("text", "Over the form", "isMText", true))
dialog:addCommand(Command("name", "OK", "onClick", function() dialog:close() end))
dialog:show()
return form, red, dialog
