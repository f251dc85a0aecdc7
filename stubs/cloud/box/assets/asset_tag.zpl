^FX Sample template for the Box stand-in folder: an asset tag; ASSET_NAME and ASSET_ID are variables.
^XA
^CF0,30
^FO50,40^FDAsset tag^FS
^FO50,80^FDASSET_NAME^FS
^BY2^FO50,130^BCN,80,Y,N,N^FDASSET_ID^FS
^XZ
