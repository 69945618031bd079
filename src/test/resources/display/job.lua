-- Display job: size, a form shown, a second form shown through a slide, vibrate and backlight.
local inst = Display.instance
local a = Form("title", "A")
local b = Form("title", "B")
local button = Button("Press")
button.onClick = function() clicks = (clicks or 0) + 1 end
b:add(button)
inst.current = a
local shown = inst.current == a
b.transitionIn = CommonTransitions.createSlide(0, true, 300)
inst.current = b
local sliding = inst.current == a
inst.vibrate = 100
inst.flashBacklight = 100
formB = b
pressMe = button
return inst.width, inst.height, shown, sliding
