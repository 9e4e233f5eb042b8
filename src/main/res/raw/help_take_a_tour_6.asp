<html><head><title>Tour 6/6: Help</title></head><body><p>Open Help from the navigation menu. There you find everything the tour showed you.</p></body></html>
