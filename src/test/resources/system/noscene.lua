-- a scene that is no chunk, opened while the progress dialog shows
System.mprogress = 30
return System.openResources(LwaFile(), "res:///lwafile/res.txt")
