-- the start chunk's form, as the MIDlet left it
local form = Display.instance.current
return form.title
