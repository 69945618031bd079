marker = "old"
System.restart()
