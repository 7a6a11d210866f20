drawChart(##titleText##, ##labels##, [
    { name: '早上收縮壓', color: '#E53935', data: ##bp1## },
    { name: '早上舒張壓', color: '#1E88E5', data: ##bp2## },
    { name: '早上心跳', color: '#43A047', data: ##bp3## },
    { name: '下午收縮壓', color: '#FB8C00', data: ##bp4## },
    { name: '下午舒張壓', color: '#00ACC1', data: ##bp5## },
    { name: '下午心跳', color: '#8E24AA', data: ##bp6## }
]);
