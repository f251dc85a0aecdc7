^XA
^FX Name badge with variable fields 1 to 3. A template print fills a field
^FX when its VARIABLE_DATA map has the field marker (caret, FN, number) as key and the text as value.
^LL406
^FO40,30^A0N,28,28^FDVisitor^FS
^FO40,80^A0N,60,60^FD^FN1^FS
^FO40,160^A0N,36,36^FD^FN2^FS
^FO40,220^BY2^BCN,80,Y,N,N^FD^FN3^FS
^XZ
