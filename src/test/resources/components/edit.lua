-- an editable text area; the phone's text box edits it
local form = Form("title", "Edit")
local area = TextArea("text", "old", "editable", true)
area.onChanged = function(a) changedTo = a.text end
form:add(area)
Display.instance.current = form
area:requestFocus()
return area
