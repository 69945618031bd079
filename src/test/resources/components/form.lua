-- a form with a title, labels in its container, a button with onClick and a command
local form = Form("title", "Form test")
local first = TextArea("text", "First label")
local second = TextArea("text", "Second label")
local button = Button("Press")
buttonClicks = 0
button.onClick = function(b) buttonClicks = buttonClicks + 1 pressedBy = b end
local done = Command("name", "Done", "onClick", function() commandRan = true end)
form:add(first, second, button)
form:addCommand(done)
Display.instance.current = form
button:requestFocus()
return form, button, first, second
