-- stop playing: releases the player; a second release and a wrong start value do nothing
media.start = false
media.start = false
media.start = "yes"
return media.start, media.pause
