<html><head><title>Tour 3/6: Copy a line</title></head><body><p>Touch and hold a line in the sample list below, then choose Duplicate.</p></body></html>
