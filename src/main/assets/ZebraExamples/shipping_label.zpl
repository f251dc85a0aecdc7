^XA
^FX Sample shipping label, 4 x 3 inch at 203 dpi
^LL609
^FO40,40^A0N,50,50^FDSample Shipping Label^FS
^FO40,110^GB730,4,4^FS
^FO40,140^A0N,30,30^FDShip to: Receiving Dock 4^FS
^FO40,190^A0N,30,30^FDOrder: 100245^FS
^FO40,260^BY3^BCN,120,Y,N,N^FD100245^FS
^FO40,450^A0N,24,24^FDTest print from the example files^FS
^XZ
