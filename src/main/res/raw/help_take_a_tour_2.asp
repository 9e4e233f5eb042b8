<html><head><title>Tour 2/6: The options menu</title></head><body><p>Open the options menu of this page. It holds the commands for the current screen.</p></body></html>
