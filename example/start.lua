-- The example start chunk (Start-URL in app.jad): one form with a title, a label and a button.
local form = Form("title", "Hello")
local label = TextArea("text", "Started from example/start.lua.", "isMText", true)
local button = Button("Press")
local presses = 0
button.onClick = function()
	presses = presses + 1
	label.text = "Pressed " .. presses .. " times."
end
form:add(label, button)
Display.instance.current = form
