<html><head><title>Tour 4/6: Try the lines</title></head><body><p>Tap a line's icon to change it, tap its text to select it, or hold it to move it. Press Skip when you are done.</p></body></html>
