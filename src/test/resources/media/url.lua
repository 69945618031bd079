-- sets the url of the given MediaComponent (or of a new one) and gives the component
local url, m = ...
m = m or MediaComponent()
m.url = url
return m
