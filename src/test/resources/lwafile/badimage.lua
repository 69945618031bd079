-- loadImage of a file that is no image, through a store: nothing comes back; gives the store
local base = ...
local fs = LwaFile()
return loadImage(base .. "/bad.png", fs), fs
