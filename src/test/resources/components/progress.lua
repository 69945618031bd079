-- progress in the screen and in its dialog
local form = Form("title", "Progress")
form:add(TextArea("text", "Loading", "isMText", true))
Display.instance.current = form
System.progress = 40
System.mprogress = 70
return form
