-- a button whose onClick is set twice; lists: a ticker that is no number, a first column of several
-- lines, a column given as a table with only its key, index rows where only the first has a subtitle
local form = Form("title", "Columns")
local button = Button("Press")
clicked = ""
button.onClick = function() clicked = clicked .. "old" end
button.onClick = function() clicked = clicked .. "new" end
local named = SimpleList("data", _("apple", "pear"), "ticker", true)
local multi = SimpleList("data", _({ info = "two lines" }), "columns", _({ "info", "m" }))
local keyed = SimpleList("data", _({ name = "Ann", n = 7 }), "columns", _("name", { "n" }))
local index = SimpleList("data", _({ name = "First", info = "one" }, { name = "Second" }))
index.renderer = StdRenderer("indexes", { title = "name", sub1 = "info" })
form:add(button, named, multi, keyed, index)
Display.instance.current = form
named:requestFocus()
return button, named, multi, keyed, index
