<html><head><title>Tour 5/6: Lock the app</title></head><body><p>Choose Lock and exit in the navigation menu, or press Back, to lock your data.</p></body></html>
