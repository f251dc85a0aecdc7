^FX Sample template for the Dropbox stand-in folder: a shipping label; RECIPIENT, ADDRESS and ORDER are variables.
^XA
^CF0,30
^FO50,40^FDShip to:^FS
^FO50,80^FDRECIPIENT^FS
^FO50,120^FDADDRESS^FS
^BY2^FO50,170^BCN,80,Y,N,N^FDORDER^FS
^XZ
