^FX Sample template for the Dropbox stand-in folder: a greeting; NAME is a variable.
^XA
^CF0,40
^FO50,50^FDHello from Dropbox^FS
^CF0,30
^FO50,110^FDName: NAME^FS
^XZ
