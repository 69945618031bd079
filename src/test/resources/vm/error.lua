local t = nil
local function broken() return t.field end
return broken()
