-- stop playing: releases the player; a second release and a wrong start value do nothing, and
-- the released component reads and seeks as one without a player
media.start = false
media.start = false
media.start = "yes"
media.time = 500
return media.start, media.pause, media.time, media.duration
