-- a chunk opened by System.openResources
sceneRan = true
