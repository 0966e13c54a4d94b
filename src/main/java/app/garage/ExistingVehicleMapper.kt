package app.garage
