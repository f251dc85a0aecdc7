^FX Sample template for the Box stand-in folder: a greeting; NAME is a variable.
^XA
^CF0,40
^FO50,50^FDHello from Box^FS
^CF0,30
^FO50,110^FDName: NAME^FS
^XZ
