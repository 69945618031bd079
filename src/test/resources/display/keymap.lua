-- Reads (and so clears) the key log, then replaces the default keymap: 49 becomes fire.
local log = Display.instance.keylog
Display.instance.keymap = { [49] = -5, name = "skipped" }
return log, Display.instance.keylog
