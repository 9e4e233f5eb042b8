<html><head><title>Tour 1/6: Open the menu</title></head><body><p>Tap the menu button to open the navigation menu with all places of the app.</p></body></html>
