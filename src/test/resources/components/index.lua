-- an index list (StdRenderer) showing titles, and a style set on a button
local form = Form("title", "Index")
local list = SimpleList("data", _({ name = "First", info = "one" }, { name = "Second", info = "two" }))
list.renderer = StdRenderer("indexes", { title = "name", sub1 = "info" })
local button = Button("Styled")
button.style.setValue("bgColor", 0xff0000)
button.style.setValue("fgColor", 0x00ff00)
button.style.setValue("padding", "6 6 6 6")
form:add(list, button)
Display.instance.current = form
return list, button
