System.progress = -1
System.mprogress = -1
